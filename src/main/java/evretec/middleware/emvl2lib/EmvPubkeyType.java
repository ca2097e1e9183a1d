/*
 * Tags that the key subclasses set and EmvCapk compares to choose RSA or SM2 handling.
 */
package evretec.middleware.emvl2lib;

public enum EmvPubkeyType {
    EMV_PK_UNKNOW,
    EMV_PK_RSA,
    EMV_PK_SM2,
}
