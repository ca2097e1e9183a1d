/*
 * Card reader operations the kernel relies on: power control and command exchange, in ICC and RF
 * pairs, each returning an int status.
 */
package evretec.middleware.emvl2lib;

//用于driver回调
public interface EmvDriverCallback {
    int ICCApduExchange(byte[] send, byte[] receive);

    int ICCPowerDown();

    int ICCPowerOn();

    int RFApduExchange(byte[] send, byte[] receive);

    int RFPowerDown();

    int RFPowerUp();
}
