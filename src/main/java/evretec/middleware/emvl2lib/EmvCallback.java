package evretec.middleware.emvl2lib;

//用于emv内核回调
public interface EmvCallback {

}
