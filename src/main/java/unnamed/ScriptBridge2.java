/*
 * Declares script function calls, with polling for status and results.
 */
package unnamed;

/**
 * 脚本桥接模块接口
 */
public interface ScriptBridge2 {
   Object invoke(String func, Object args[]);
   Object[] getResults();
   int getStatus();
   void dispatch(String func, Object args[]);
}
