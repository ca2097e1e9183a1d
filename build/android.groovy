// Android build steps that Maven lacks, run at 'initialize'. Maven resolves dependencies before any step runs,
// so an AAR's classes can't be named there: each AAR that maven-dependency-plugin copied to target/aar is
// unpacked (classes.jar, res/ and the manifest) and its classes go to target/classes, as an APK holds them
// (those that come with Robolectric go to target/test-classes). Then Debian's aapt runs over the app's and
// the AARs' resources: it writes the R classes (the app's and each AAR's package) and the resource package
// that Robolectric loads.
import java.util.zip.ZipFile

def base = project.basedir
def target = new File(project.build.directory)
def aarDir = new File(target, 'aar')
def framework = project.properties['framework.res']

def testOnly = ['monitor', 'espresso-idling-resource']
def libs = []
aarDir.listFiles().findAll { it.name.endsWith('.aar') }.sort { it.name }.each { aar ->
    def out = new File(aarDir, aar.name - '.aar')
    if (!new File(out, 'classes.jar').exists()) {
        new ZipFile(aar).withCloseable { zip ->
            zip.entries().findAll { !it.directory && (it.name == 'classes.jar' || it.name == 'AndroidManifest.xml' || it.name.startsWith('res/')) }.each { e ->
                def f = new File(out, e.name)
                f.parentFile.mkdirs()
                f.withOutputStream { o -> o << zip.getInputStream(e) }
            }
        }
        if (!new File(out, 'classes.jar').exists()) {
            new java.util.jar.JarOutputStream(new FileOutputStream(new File(out, 'classes.jar'))).close()
        }
    }
    libs << out
    def classes = new File(target, out.name in testOnly ? 'test-classes' : 'classes')
    def marker = new File(classes, 'META-INF/aar-' + out.name)
    if (!marker.exists()) {
        new ZipFile(new File(out, 'classes.jar')).withCloseable { zip ->
            zip.entries().findAll { !it.directory && !it.name.startsWith('META-INF/') }.each { e ->
                def f = new File(classes, e.name)
                f.parentFile.mkdirs()
                f.withOutputStream { o -> o << zip.getInputStream(e) }
            }
        }
        marker.parentFile.mkdirs()
        marker.text = ''
    }
}

// aapt (the Debian build of Android 10's) reads no aapt2-only syntax and takes no resource twice: the app's
// and the AARs' res/ are merged into one folder first (the app's copy wins), as Android's own build does.
// Library translations are left out. <id> becomes <item type="id">, <macro> references are replaced by their
// values, and an attribute already defined keeps its first definition.
def merged = new File(target, 'res-merged')
merged.deleteDir()
def sources = [new File(base, 'src/main/res')] + libs.collect { new File(it, 'res') }.findAll { it.isDirectory() }
def locale = ~/^values-(?:[a-z]{2,3}(?:-r[A-Z]{2})?|b\+.*)(?:-.*)?$/
def newer = ~/.*-v(?:[3-9][0-9])$/   // newer than the framework that aapt links against
def dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance()
dbf.namespaceAware = true
def known = (['aapt', 'dump', 'resources', framework].execute().text =~ /android:attr\/(\w+)/).collect { it[1] } as Set
def macros = [:]
def values = [:]          // folder -> [key -> element]
def attrs = [] as Set     // attributes with a definition
sources.eachWithIndex { src, i ->
    src.listFiles().sort { it.name }.each { dir ->
        if (!dir.name.startsWith('values')) return
        if (i > 0 && (dir.name ==~ locale || dir.name ==~ newer)) return
        dir.listFiles().findAll { it.name.endsWith('.xml') }.sort { it.name }.each { f ->
            def doc = dbf.newDocumentBuilder().parse(f)
            def kids = doc.documentElement.childNodes
            def folder = values.computeIfAbsent(dir.name) { [:] as LinkedHashMap }
            (0..<kids.length).collect { kids.item(it) }.findAll { it.nodeType == org.w3c.dom.Node.ELEMENT_NODE }.each { e ->
                def tag = e.tagName
                if (tag == 'macro') { macros.putIfAbsent(e.getAttribute('name'), e.textContent.trim()); return }
                if (tag == 'public' && i > 0) return
                if (tag == 'eat-comment' || tag == 'skip') return
                if (tag == 'id') { doc.renameNode(e, null, 'item'); e.setAttribute('type', 'id'); tag = 'item' }
                if (tag == 'dimen' && e.textContent.trim().endsWith('%')) {
                    doc.renameNode(e, null, 'item'); e.setAttribute('type', 'dimen'); e.setAttribute('format', 'fraction'); tag = 'item'
                }
                def type = tag == 'item' ? e.getAttribute('type') : tag
                def key = type + '/' + e.getAttribute('name') + (tag == 'public' ? '/' + e.getAttribute('type') : '')
                if (tag == 'attr') {
                    def defines = e.hasAttribute('format') || e.getElementsByTagName('*').length > 0
                    if (defines && !attrs.add(e.getAttribute('name'))) return
                }
                if (folder.containsKey(key)) return
                if (tag == 'declare-styleable') {
                    def seen = [] as Set
                    def children = e.getElementsByTagName('attr')
                    (0..<children.length).collect { children.item(it) }.each { a ->
                        def name = a.getAttribute('name')
                        if (!seen.add(name) || (name.startsWith('android:') && !known.contains(name.substring(8)))) { e.removeChild(a); return }
                        def defines = a.hasAttribute('format') || a.getElementsByTagName('*').length > 0
                        if (defines && (name.startsWith('android:') || !attrs.add(name))) {
                            a.removeAttribute('format')
                            while (a.firstChild) a.removeChild(a.firstChild)
                        }
                    }
                }
                folder[key] = e
            }
        }
    }
}
def unmacro = { String text ->
    def out = text
    for (int n = 0; n < 5 && out.contains('@macro/'); n++) {
        out = out.replaceAll(/@macro\/([A-Za-z0-9_.]+)/) { all, name -> macros.getOrDefault(name, all) }
    }
    out
}
def tf = javax.xml.transform.TransformerFactory.newInstance()
values.each { folder, entries ->
    def doc = dbf.newDocumentBuilder().newDocument()
    def root = doc.createElement('resources')
    doc.appendChild(root)
    entries.values().each { root.appendChild(doc.importNode(it, true)) }
    def sw = new StringWriter()
    tf.newTransformer().transform(new javax.xml.transform.dom.DOMSource(doc), new javax.xml.transform.stream.StreamResult(sw))
    def f = new File(merged, folder + '/values.xml')
    f.parentFile.mkdirs()
    f.text = unmacro(sw.toString())
}
sources.each { src ->
    src.listFiles().each { dir ->
        if (dir.name.startsWith('values') || dir.name ==~ newer) return
        dir.listFiles().each { f ->
            def to = new File(merged, dir.name + '/' + f.name)
            if (to.exists()) return
            to.parentFile.mkdirs()
            if (f.name.endsWith('.xml')) to.text = unmacro(f.getText('UTF-8')).replace('"@id/', '"@+id/') else to.bytes = f.bytes
        }
    }
}

def rDir = new File(target, 'generated-sources/r')
rDir.mkdirs()
def apk = new File(target, 'resources.ap_')
// The SDK's screens load the Roboto fonts from the app's assets; Debian's fonts-roboto-unhinted holds them.
// They go into the resource package, where Robolectric reads assets.
def assets = new File(target, 'assets')
def fonts = new File(assets, 'fonts/english/roboto')
fonts.mkdirs()
['Regular', 'Bold', 'Medium', 'Light', 'LightItalic'].each { style ->
    def font = new File("/usr/share/fonts/truetype/roboto/unhinted/RobotoTTF/Roboto-${style}.ttf")
    if (font.exists()) {
        new File(fonts, font.name).bytes = font.bytes
    }
}

def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', new File(base, 'src/main/AndroidManifest.xml').path,
           '-I', framework, '-J', rDir.path, '-F', apk.path, '-S', merged.path, '-A', assets.path]
def packages = []
libs.each { lib ->
    def m = new File(lib, 'AndroidManifest.xml')
    if (m.exists()) {
        def pkg = (m.text =~ /package="([^"]+)"/)
        if (pkg.find()) packages << pkg.group(1)
    }
}
packages = packages.unique()
if (packages) cmd += ['--extra-packages', packages.join(':')]
def proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
def text = proc.inputStream.text
if (proc.waitFor() != 0) {
    throw new RuntimeException("aapt failed:\n" + text)
}

// The SDK's hand-held R.java keeps its animations in type 0x01, but this aapt always puts attr first. So
// public.xml pins the animations in type 0x02 and the two type ids are swapped here, in the resource table,
// in every compiled XML file and in the R classes.
def swapId = { int v ->
    int t = v >>> 16
    t == 0x7f01 ? (0x7f02 << 16) | (v & 0xffff) : t == 0x7f02 ? (0x7f01 << 16) | (v & 0xffff) : v
}
def isRef = { int dataType -> dataType in [0x01, 0x02, 0x07, 0x08] }
def swapValue = { java.nio.ByteBuffer b, int at ->   // Res_value: size, res0, dataType, data
    if (isRef(b.get(at + 3) & 0xff)) b.putInt(at + 4, swapId(b.getInt(at + 4)))
}
def swapTable = { java.nio.ByteBuffer b ->
    int pos = b.getShort(2) & 0xffff
    while (pos < b.limit()) {
        int type = b.getShort(pos) & 0xffff, size = b.getInt(pos + 4)
        if (type == 0x0200 && b.getInt(pos + 8) == 0x7f) {
            int header = b.getShort(pos + 2) & 0xffff
            int typeStrings = pos + b.getInt(pos + 8 + 4 + 256)
            int offsets = typeStrings + (b.getShort(typeStrings + 2) & 0xffff)
            int first = b.getInt(offsets)
            b.putInt(offsets, b.getInt(offsets + 4))
            b.putInt(offsets + 4, first)
            int c = pos + header
            while (c < pos + size) {
                int ct = b.getShort(c) & 0xffff, ch = b.getShort(c + 2) & 0xffff, cs = b.getInt(c + 4)
                if (ct == 0x0202 || ct == 0x0201) {
                    int id = b.get(c + 8) & 0xff
                    if (id == 1 || id == 2) b.put(c + 8, (byte) (3 - id))
                }
                if (ct == 0x0201) {
                    int count = b.getInt(c + 12), entries = c + b.getInt(c + 16)
                    for (int i = 0; i < count; i++) {
                        int off = b.getInt(c + ch + 4 * i)
                        if (off == -1) continue
                        int e = entries + off
                        int esize = b.getShort(e) & 0xffff, flags = b.getShort(e + 2) & 0xffff
                        if (flags & 0x0001) {
                            b.putInt(e + 8, swapId(b.getInt(e + 8)))
                            int n = b.getInt(e + 12)
                            for (int m = 0; m < n; m++) {
                                int map = e + esize + 12 * m
                                b.putInt(map, swapId(b.getInt(map)))
                                swapValue(b, map + 4)
                            }
                        } else {
                            swapValue(b, e + esize)
                        }
                    }
                }
                c += cs
            }
        }
        pos += size
    }
}
def swapXml = { java.nio.ByteBuffer b ->
    int pos = b.getShort(2) & 0xffff
    while (pos < b.limit()) {
        int type = b.getShort(pos) & 0xffff, header = b.getShort(pos + 2) & 0xffff, size = b.getInt(pos + 4)
        if (type == 0x0180) {
            for (int at = pos + header; at < pos + size; at += 4) b.putInt(at, swapId(b.getInt(at)))
        } else if (type == 0x0102) {
            int ext = pos + header
            int start = b.getShort(ext + 8) & 0xffff, step = b.getShort(ext + 10) & 0xffff, count = b.getShort(ext + 12) & 0xffff
            for (int i = 0; i < count; i++) swapValue(b, ext + start + step * i + 12)
        } else if (type == 0x0104) {
            swapValue(b, pos + header + 4)
        }
        pos += size
    }
}
def swapped = new File(target, 'resources.ap_.tmp')
new ZipFile(apk).withCloseable { zip ->
    new java.util.zip.ZipOutputStream(new FileOutputStream(swapped)).withCloseable { out ->
        zip.entries().each { e ->
            def bytes = zip.getInputStream(e).bytes
            def b = java.nio.ByteBuffer.wrap(bytes).order(java.nio.ByteOrder.LITTLE_ENDIAN)
            if (e.name == 'resources.arsc') swapTable(b)
            else if (e.name.endsWith('.xml') && bytes.length > 8 && b.getShort(0) == 0x0003) swapXml(b)
            def copy = new java.util.zip.ZipEntry(e.name)
            copy.method = e.method
            if (e.method == java.util.zip.ZipEntry.STORED) {
                def crc = new java.util.zip.CRC32()
                crc.update(bytes)
                copy.size = bytes.length
                copy.compressedSize = bytes.length
                copy.crc = crc.value
            }
            out.putNextEntry(copy)
            out.write(bytes)
            out.closeEntry()
        }
    }
}
apk.delete()
swapped.renameTo(apk)
// This aapt knows no android:lStar (API 31): androidx.core's colour lists read the library's own lStar in its place.
rDir.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    if (f.name == 'R.java') f.text = f.text.replaceAll(/0x7f0([12])([0-9a-f]{4})/) { all, t, e -> '0x7f0' + (t == '1' ? '2' : '1') + e }
        .replaceAll(/(public static final int ColorStateListItem_lStar = \d+;)/, '$1 public static final int ColorStateListItem_android_lStar = ColorStateListItem_lStar;')
}
// javac takes src/main/java and R from its own configuration; Kotlin (whose Maven plugin compiles every
// source root) gets only the files named in the pom, with src/main/java as Java source for its references.
project.compileSourceRoots.remove(new File(base, 'src/main/java').path)
project.addCompileSourceRoot(rDir.path)

// The device's native libraries that the code loads get stand-ins in stubs/native, built here for the JVM
// that runs the program under Robolectric (java.library.path points at target/native).
def nativeDir = new File(target, 'native')
nativeDir.mkdirs()
def jdk = new File(System.getProperty('java.home'))
new File(base, 'stubs/native').listFiles().findAll { it.name.endsWith('.c') }.each { c ->
    def lib = new File(nativeDir, 'lib' + (c.name - '.c') + '.so')
    if (lib.exists() && lib.lastModified() > c.lastModified()) return
    def gcc = new ProcessBuilder('gcc', '-shared', '-fPIC', '-O2', "-I${jdk}/include", "-I${jdk}/include/linux",
            '-o', lib.path, c.path).redirectErrorStream(true).start()
    def out = gcc.inputStream.text
    if (gcc.waitFor() != 0) {
        throw new RuntimeException("gcc failed on ${c.name}:\n" + out)
    }
}

def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_resource_apk=${apk.path}\n" +
        "android_merged_manifest=${new File(base, 'src/main/AndroidManifest.xml').path}\n" +
        "android_custom_package=com.valrimex.flash\n"
