/*
 * Base key type carrying only a type tag, which subclasses fix in their constructors and EmvCapk
 * checks before casting.
 */
package evretec.middleware.emvl2lib;

public class EmvPubkey {
    private EmvPubkeyType mType = EmvPubkeyType.EMV_PK_UNKNOW;

    public EmvPubkeyType getEmvType() {
        return mType;
    }

    public EmvPubkey(EmvPubkeyType type) {
        mType = type;
    }
}
