/*
 * Prepares Android resources for a build that uses only the JDK. Each AAR in target/aar-files is
 * unzipped under target/aar, and its jars' classes are copied into target/classes. Its res folder
 * is queued for aapt after attr definitions made by an earlier library are stripped from it. One
 * aapt run then writes R sources and packs target/resources.ap_, and test_config.properties points
 * Robolectric at the manifest and that apk. The attrs set carries state from one library to the
 * next, so the order the libraries are processed in decides which definition survives.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Build step run by Maven (exec-maven-plugin) with the JDK alone: unpacks the AARs that
 * maven-dependency-plugin copied to target/aar-files, puts their classes on the class path
 * (target/classes), has Debian's aapt make R for the app and for each library package together
 * with target/resources.ap_, and tells Robolectric where the manifest and that apk are.
 */
public class AndroidResources {
    /**
     * Framework resources that aapt links against with -I; this file must exist on the build
     * machine.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        File target = new File("target");
        File classes = new File(target, "classes");
        // listFiles gives no fixed order, so sorting by name makes it repeatable which library
        // keeps an attr that several define.
        File[] aars = new File(target, "aar-files").listFiles((d, n) -> n.endsWith(".aar"));
        Arrays.sort(aars);
        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        // Names of attrs defined by libraries already processed; dropRepeatedAttrs both reads and
        // extends it.
        Set<String> attrs = new HashSet<>();
        for (File aar : aars) {
            // For example, target/aar-files/foo-1.0.aar unpacks to target/aar/foo-1.0.
            File dir = new File(target, "aar/" + aar.getName().replace(".aar", ""));
            unzip(new ZipInputStream(Files.newInputStream(aar.toPath())), dir);
            List<File> jars = new ArrayList<>();
            jars.add(new File(dir, "classes.jar"));
            File[] libs = new File(dir, "libs").listFiles((d, n) -> n.endsWith(".jar"));
            if (libs != null) jars.addAll(Arrays.asList(libs));
            for (File jar : jars) {
                // An AAR need not have libs/ or even classes.jar, so missing jars are skipped; a
                // later jar overwrites same-named classes.
                if (jar.exists()) unzipClasses(jar, classes);
            }
            File res = new File(dir, "res");
            if (res.isDirectory()) {
                // Must run before the folder reaches aapt, since it rewrites the values XML in
                // place.
                dropRepeatedAttrs(res, attrs);
                resDirs.add(res.getPath());
            }
            File rTxt = new File(dir, "R.txt");
            // Only libraries with a non-empty R.txt get their own R class; a manifest with no
            // package attribute adds nothing.
            if (rTxt.exists() && rTxt.length() > 0) {
                String manifest = Files.readString(new File(dir, "AndroidManifest.xml").toPath());
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                if (m.find()) packages.add(m.group(1));
            }
        }

        File gen = new File(target, "generated-sources/r");
        gen.mkdirs();
        // -m creates the package folders under -J, and --auto-add-overlay lets later -S folders
        // add resources that src/main/res lacks. aapt gives the leftmost -S priority, so app
        // resources override library ones.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK, "-S", "src/main/res"));
        for (String res : resDirs) {
            cmd.add("-S");
            cmd.add(res);
        }
        cmd.addAll(Arrays.asList("-A", "src/main/assets", "-J", gen.getPath(), "-F", "target/resources.ap_",
                "--extra-packages", String.join(":", packages)));
        // inheritIO shows aapt's output in the Maven log, and a non-zero exit stops the build.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Both paths are written as absolute paths, so they resolve whatever the test's working
        // directory is.
        File config = new File(target, "test-classes/com/android/tools/test_config.properties");
        config.getParentFile().mkdirs();
        Files.writeString(config.toPath(),
                "android_merged_manifest=" + new File("src/main/AndroidManifest.xml").getAbsolutePath() + "\n"
                        + "android_resource_apk=" + new File(target, "resources.ap_").getAbsolutePath() + "\n");
    }

    /**
     * Writes every file entry below dir, replacing earlier copies. Folders are made from each
     * file's parent, so empty ones are not created. The try closes the stream at the end.
     */
    static void unzip(ZipInputStream in, File dir) throws IOException {
        try (in) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                File out = new File(dir, e.getName());
                if (e.isDirectory()) continue;
                out.getParentFile().mkdirs();
                Files.copy(in, out.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Skips META-INF and module-info.class, which many jars carry under the same name.
     */
    static void unzipClasses(File jar, File classes) throws IOException {
        try (ZipFile zip = new ZipFile(jar)) {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                String name = e.getName();
                if (e.isDirectory() || name.startsWith("META-INF/") || name.equals("module-info.class")) continue;
                File out = new File(classes, name);
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(e)) {
                    Files.copy(in, out.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** aapt v1 stops on an attr that two libraries both define: only the first definition stays. */
    static void dropRepeatedAttrs(File res, Set<String> defined) throws Exception {
        // Only the values* folders (values, values-v21, …) hold attr definitions; after sorting,
        // plain values comes first.
        File[] valueDirs = res.listFiles(f -> f.getName().startsWith("values"));
        Arrays.sort(valueDirs);
        // This library's own names are added to the shared set only at the end. Otherwise a
        // definition repeated in its own qualifier folders would be stripped from itself.
        Set<String> mine = new HashSet<>();
        for (File dir : valueDirs) {
            File[] files = dir.listFiles((d, n) -> n.endsWith(".xml"));
            Arrays.sort(files);
            for (File xml : files) {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
                NodeList list = doc.getElementsByTagName("attr");
                boolean changed = false;
                // Goes backwards because this NodeList is live, and removing a node shifts the
                // later indexes.
                for (int i = list.getLength() - 1; i >= 0; i--) {
                    Element attr = (Element) list.item(i);
                    String name = attr.getAttribute("name");
                    // An attr with a format or with child elements (enum or flag values) is a
                    // definition. A bare attr inside a declare-styleable only refers to one.
                    boolean definition = attr.hasAttribute("format") || attr.getElementsByTagName("*").getLength() > 0;
                    if (!definition || name.startsWith("android:")) continue;
                    if (defined.contains(name)) {
                        Node parent = attr.getParentNode();
                        // A top-level duplicate is removed outright. One inside a
                        // declare-styleable becomes a bare reference, so the styleable keeps its
                        // entry.
                        if ("resources".equals(parent.getNodeName())) {
                            parent.removeChild(attr);
                        } else {
                            attr.removeAttribute("format");
                            while (attr.hasChildNodes()) attr.removeChild(attr.getFirstChild());
                        }
                        changed = true;
                    } else {
                        mine.add(name);
                    }
                }
                // Unchanged files are not rewritten and stay exactly as unpacked.
                if (changed) {
                    TransformerFactory.newInstance().newTransformer()
                            .transform(new DOMSource(doc), new StreamResult(xml));
                }
            }
        }
        defined.addAll(mine);
    }
}
