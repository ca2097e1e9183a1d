/*
 * Public, unchecked fields describing one application offered to EmvCallback.aidSelect.
 */
package evretec.middleware.emvl2lib;

public class EmvAidCandidate {
    public byte[] mAid;
    public byte[] mLabel;
    public byte[] mPreferredName;

}
