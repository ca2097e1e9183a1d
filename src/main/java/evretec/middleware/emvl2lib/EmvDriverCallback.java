package evretec.middleware.emvl2lib;

//用于driver回调
public interface EmvDriverCallback {

}
