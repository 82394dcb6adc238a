/*
 * Builds GL shader programs from text sources described in a table, compiling each allowed
 * combination of feature flags on first use and caching its handle. parseSources turns each table
 * row into a flat string array, loadSources registers one row's shaders, and compile then looks a
 * shader up by name. A shader may name a parent: its own text is applied as patches to the
 * parent's merged source, recursively up the chain. It also holds the current renderer, model
 * state, render pass and shader number as shared static state.
 */
package unnamed;

import java.io.DataInputStream;

public final class ShaderManager {
   private static boolean debugMode;
   private static String[][] sources;
   private static ModelState context;
   private static ModelRenderer graphics;
   private static RenderPass resourceLoader;
   private static boolean initialized;
   private static ObjectHashMap shaders = new ObjectHashMap();
   private static int currentShader = -1;

   // Each patch is a marker line followed by text to insert after that marker in the base source.
   private static String applyPatches(String base, String patch) {
      // Text before the first separator is dropped; after it, segments alternate marker then
      // insertion. For "x SEP A SEP B" the parts are x, A, B, so every A in base becomes A, a line
      // break, then B. A trailing marker with no insertion throws.
      String[] parts = patch.split("//--------------------------------------------");

      for(int i = 1; i < parts.length; i += 2) {
         String marker = parts[i].trim();
         base = base.replace(marker, marker + "\r\n" + parts[i + 1]);
      }

      return base;
   }

   public static void loadSources(int index) {
      // index is one-based; each row is read in groups of five: name, parent name, vertex file
      // base, fragment file base and an options string.
      String[] entries = sources[index - 1];

      for(int i = 0; i < entries.length; i += 5) {
         String[] options = entries[i + 4].split(";");
         // Options are a binary flag mask, optionally followed by ';' and comma-separated define
         // names; "10000000;A,B" gives flags 128 and the lines #define A and #define B.
         int flags = Integer.parseInt(options[0], 2);
         String parentName = entries[i + 1];
         String defines;
         if (options.length > 1) {
            String[] names = options[1].split(",");
            defines = "";

            for(int j = 0; j < names.length; ++j) {
               defines = defines + "#define " + names[j] + " \r\n";
            }
         } else {
            defines = "";
         }

         registerShader(entries[i + 0], parentName, entries[i + 2] + ".vs", entries[i + 3] + ".fs", flags, defines);
      }

   }

   public static void setDebug(boolean debug) {
      debugMode = debug;
   }

   public static boolean isInitialized() {
      return initialized;
   }

   public static ModelState getContext() {
      return context;
   }

   public static int compile(GLStateCache cache, String name, int flags) {
      ShaderProgram program = (ShaderProgram)shaders.get(name);
      if (program == null) {
         throw new GameException("Don't defined shader " + name);
      } else {
         // Only flags the program allows take part: allowed 192 and requested 160 leave 128, so
         // just GS_SKELETON is added and the variant is cached under 128.
         int variantFlags = flags & program.flags;
         Token variant = program.getVariant(variantFlags);
         if (variant == null) {
            Token base = program.getVariant(0);
            // A missing variant starts as a copy of the file names held in the base entry under
            // key 0.
            variant = new Token(base.name, base.value);
            program.putVariant(variantFlags, variant);
         }

         int handle;
         // A nonzero kind is the program handle from an earlier build, so each flag combination is
         // compiled once.
         if (variant.kind != 0) {
            handle = variant.kind;
         } else {
            String[] source = loadShaderSource(program.parentName, name);
            // The header starts from the merged defines, then adds one define per set flag bit;
            // bit 1 adds none but still separates the cache key.
            StringBuffer header = new StringBuffer(source[2]);
            if ((variantFlags & 128) > 0) {
               header.append("#define GS_SKELETON \r\n");
            }

            if ((variantFlags & 64) > 0) {
               header.append("#define GS_DFOG \r\n");
            }

            if ((variantFlags & 32) > 0) {
               header.append("#define GS_HFOG \r\n");
            }

            if ((variantFlags & 16) > 0) {
               header.append("#define GS_MASK \r\n");
            }

            if ((variantFlags & 8) > 0) {
               header.append("#define GS_SOFT \r\n");
            }

            if ((variantFlags & 4) > 0) {
               header.append("#define GS_SHADOW \r\n");
            }

            if ((variantFlags & 2) > 0) {
               header.append("#define GS_GRAY \r\n");
            }

            // whiteMode is read at build time and is not part of the key, so an already built
            // variant keeps the mode it was built with.
            if (Viewport.whiteMode) {
               header.append("#define GS_WHITE \r\n");
            }

            String prefix = header.toString();
            String vertexSource = prefix + "\r\n" + source[0];
            String fragmentSource = prefix + "\r\n" + source[1];

            try {
               cache.createProgram(variant, vertexSource, fragmentSource, ModelRenderer.attributeNames);
               handle = variant.kind;
            } catch (Exception e) {
               String shaderId = name + ":" + Integer.toBinaryString(variantFlags);
               e.printStackTrace(System.out);
               throw new GameException("Create shader error " + shaderId);
            }
         }

         return handle;
      }
   }

   public static ModelRenderer getGraphics() {
      return graphics;
   }

   private static String readTextFile(String path) {
      try {
         DataInputStream stream = new DataInputStream(FileStore.openStream(path));
         byte[] data = new byte[stream.available()];
         stream.readFully(data);
         stream.close();
         return new String(data, "utf-8");
      } catch (Exception e) {
         throw new RuntimeException("Don't load file " + path);
      }
   }

   public static void parseSources(int tableId) {
      sources = new String[TableReader.itemCount(tableId)][];

      for(int i = 0; i < sources.length; ++i) {
         try {
            ObjectList items = new ObjectList();
            // Table rows are one-based; item 1 of each row must be an array whose values become
            // the strings read by loadSources.
            TableReader.getTable(tableId).loadAllItemsInto(i + 1, items, false);
            ObjectList values = ((Variant)items.get(1)).getArray();
            String[] entries = new String[values.size()];

            for(int j = 0; j < values.size(); ++j) {
               entries[j] = ((Variant)values.get(j)).toString();
            }

            sources[i] = entries;
         } catch (Exception e) {
            e.printStackTrace(System.out);
            throw new GameException("Can't parse " + i);
         }
      }

   }

   public static void disposeAll(GLStateCache cache) {
      ObjectHashMap.MapView iterator = shaders.values();

      // Only variants with a nonzero kind hold a GL program to delete; after clearing, compile
      // throws for every name until loadSources runs again.
      while(iterator.hasNext()) {
         ((ShaderProgram)iterator.next()).disposeVariants(cache);
      }

      shaders.clear();
      graphics = null;
      currentShader = -1;
   }

   public static void setResourceLoader(RenderPass loader) {
      resourceLoader = loader;
   }

   public static void setContext(ModelState state) {
      context = state;
   }

   public static void setGraphics(ModelRenderer renderer) {
      graphics = renderer;
      renderer.resetState();
   }

   private static void registerShader(String name, String parentName, String vertexFile, String fragmentFile, int flags, String defines) {
      shaders.put(name, new ShaderProgram(new Token(vertexFile, fragmentFile), name, parentName, flags, defines));
   }

   public static void setInitialized(boolean value) {
      initialized = value;
   }

   // Returns vertex source, fragment source and defines, merged with the parent shader's sources.
   private static String[] loadShaderSource(String parentName, String name) {
      // A parent that is not registered ends the chain; a parent whose merged source lacks a
      // vertex or fragment part is ignored entirely.
      ShaderProgram program = (ShaderProgram)shaders.get(parentName);
      String[] parentSource = null;
      if (program != null) {
         parentSource = loadShaderSource(program.parentName, program.name);
         if (parentSource[0] == null || parentSource[1] == null) {
            parentSource = null;
         }
      }

      program = (ShaderProgram)shaders.get(name);
      String[] result = new String[]{null, null, program.defines};
      Token files = program.getVariant(0);
      // A base name of - becomes -.vs or -.fs at registration and means the shader has no own file
      // for that stage, so it inherits the parent's.
      if (!files.name.equals("-.vs")) {
         result[0] = readTextFile(files.name);
      }

      if (!files.value.equals("-.fs")) {
         result[1] = readTextFile(files.value);
      }

      if (parentSource != null) {
         for(int i = 0; i < 2; ++i) {
            if (result[i] != null) {
               result[i] = applyPatches(parentSource[i], result[i]);
            } else {
               result[i] = parentSource[i];
            }
         }

         result[2] = result[2] + parentSource[2];
      }

      return result;
   }

   public static RenderPass getResourceLoader() {
      return resourceLoader;
   }

   public static int getCurrentShader() {
      return currentShader;
   }

   public static void setCurrentShader(int shader) {
      currentShader = shader;
   }

   public static boolean isDebug() {
      return debugMode;
   }

   static class ShaderProgram {
      private static IntHolder variantIds = new IntHolder(0);
      /**
       * Keyed by flag mask; key 0 holds the registration Token whose name is the vertex file and
       * whose value is the fragment file.
       */
      public ObjectHashMap variants;
      public String name;
      public String parentName;
      public int flags;
      public String defines;

      public ShaderProgram(Token base, String name, String parentName, int flags, String defines) {
         this.variants = new ObjectHashMap(64);
         this.variants.put(new IntHolder(0), base);
         this.name = name;
         this.parentName = parentName;
         this.flags = flags;
         this.defines = defines;
      }

      public Token getVariant(int variantFlags) {
         // The shared static key avoids an allocation per lookup; putVariant needs a fresh key
         // because the map keeps it.
         return (Token)this.variants.get(variantIds.setValue(variantFlags));
      }

      public void putVariant(int variantFlags, Token variant) {
         this.variants.put(new IntHolder(variantFlags), variant);
      }

      public void disposeVariants(GLStateCache cache) {
         ObjectHashMap.MapView iterator = this.variants.values();

         while(iterator.hasNext()) {
            Token variant = (Token)iterator.next();
            if (variant.kind != 0) {
               cache.deleteProgram(variant);
            }
         }

      }
   }
}
