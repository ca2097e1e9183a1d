/*
 * Stand-in for the apk signature library (evretec.middleware.apksignlib, a native library outside this program):
 * an apk passes when every entry of it is signed (its JAR signature checks) by a certificate that the given CA
 * certificate (PEM text) has signed. A CA text that is not a certificate passes nothing.
 */
package evretec.middleware.apksignlib.verify;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ApkVerifyApi {

    public boolean ApkVerifyWithCapkString(String apkPath, String caString, int mode, boolean checkAll) {
        try (JarFile jar = new JarFile(apkPath, true)) {
            Certificate ca = CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(caString.getBytes("US-ASCII")));
            boolean any = false;
            byte[] buf = new byte[8192];
            for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                JarEntry entry = e.nextElement();
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                try (InputStream in = jar.getInputStream(entry)) {
                    while (in.read(buf) != -1) {
                        // reading the whole entry checks its digest
                    }
                }
                Certificate[] certs = entry.getCertificates();
                if (certs == null || certs.length == 0) {
                    return false;
                }
                certs[0].verify(ca.getPublicKey());
                any = true;
            }
            return any;
        } catch (Exception e) {
            return false;
        }
    }
}
