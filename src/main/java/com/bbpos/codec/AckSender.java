package com.bbpos.codec;

/**
 * Answers the reader's link check (packet 0x4B): the reader sends ackBytes and waits for the phone's acknowledgement
 * (0x4C, payload 00); anything else it sent is refused (01).
 */
final class AckSender {
    static final byte[] ackBytes = {(byte) 0x41, (byte) 0x43, (byte) 0x4B};

    static void sendAck(boolean accepted) {
        DeviceController controller = DeviceController.instance;
        if (controller != null) {
            controller.send(DeviceController.CMD_ACK, new byte[] {(byte) (accepted ? 0x00 : 0x01)});
        }
    }
}
