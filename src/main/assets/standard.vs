void main() {}
//MARK
