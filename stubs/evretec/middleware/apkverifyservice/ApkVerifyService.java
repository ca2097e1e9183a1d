/*
 * Stand-in for the apk-verify service (evretec.middleware.apkverifyservice, another app, not a part of this
 * program), as the binder a run or test registers for its component: it reads the CA certificate file and checks
 * the apk with the apk signature library.
 */
package evretec.middleware.apkverifyservice;

import evretec.middleware.apksignlib.verify.ApkVerifyApi;
import evretec.middleware.apkverify.IApkVerifyService;

import java.nio.file.Files;
import java.nio.file.Paths;

public class ApkVerifyService extends IApkVerifyService.Stub {
    @Override
    public boolean a(String apkPath, String caCertPath) {
        try {
            String ca = new String(Files.readAllBytes(Paths.get(caCertPath)), "US-ASCII");
            return new ApkVerifyApi().ApkVerifyWithCapkString(apkPath, ca, 0, true);
        } catch (Exception e) {
            return false;
        }
    }
}
