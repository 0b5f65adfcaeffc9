// Build step: rewrites a jar's references to the old Android support library to the androidx
// classes that replaced it (what Gradle's Jetifier does for an AAR built against the support
// library). Run with ASM on the class path: java -cp asm:asm-commons:asm-tree Jetify.java JAR...
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Rewrites each jar named on the command line in place so that class names under the listed old
 * prefixes point at their new packages. main builds one prefix-mapping Remapper from MAP and
 * passes it to rewrite for each jar in argument order. rewrite copies every entry into a temporary
 * jar, running .class entries through ASM's ClassRemapper. It then renames the temporary file over
 * the original.
 */
public class Jetify {
    /** Old name prefix, new name prefix; the first that matches is used. */
    private static final String[][] MAP = {
            {"android/support/annotation/", "androidx/annotation/"},
            {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
            {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
            {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
            {"android/support/v4/view/PagerAdapter", "androidx/viewpager/widget/PagerAdapter"},
            {"android/support/v4/view/", "androidx/core/view/"},
            {"android/support/v4/content/", "androidx/core/content/"},
            {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
            {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
    };

    public static void main(String[] args) throws Exception {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                // Order matters because the first matching prefix wins, so ViewPager must come
                // before the general v4/view entry;
                // "android/support/v4/view/ViewPager$OnPageChangeListener" becomes
                // "androidx/viewpager/widget/ViewPager$OnPageChangeListener" rather than landing
                // in androidx/core/view.
                for (String[] m : MAP) {
                    if (name.startsWith(m[0])) {
                        return m[1] + name.substring(m[0].length());
                    }
                }
                // Names that match no prefix, such as java/lang/Object, pass through unchanged.
                return name;
            }
        };
        for (String arg : args) rewrite(new File(arg), remapper);
    }

    private static void rewrite(File jar, Remapper remapper) throws Exception {
        File out = new File(jar.getPath() + ".tmp");
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(jar));
             ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                // The whole entry is read first, because class bytes must be complete before ASM
                // can parse them.
                byte[] data = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    // Flags 0 means frames and max stack sizes are copied from the input rather
                    // than recomputed.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(data).accept(new ClassRemapper(writer, remapper), 0);
                    data = writer.toByteArray();
                }
                // A fresh entry keeps only the name; entry names are not remapped, so each class
                // file keeps its original path.
                zip.putNextEntry(new ZipEntry(e.getName()));
                zip.write(data);
                zip.closeEntry();
            }
        }
        // The streams are closed by this point, so the temporary jar is complete; if the rename
        // fails, the original jar is left as it was.
        if (!out.renameTo(jar)) {
            throw new IllegalStateException("could not replace " + jar);
        }
    }
}
