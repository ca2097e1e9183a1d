package com.evretec.aidl.logger;

import android.os.Parcel;
import android.os.Parcelable;

/** Config cho các collector của thư viện
 */
public final class CollectorConfig implements Parcelable {

    /**
     * Each group of result codes has its own range: start is 0 to 2, bind is 0x10 to 0x40, stop is
     * 0x100 to 0x300, and clear is 0x1000 and 0x2000. No two constants share a value.
     */
    public static final int RESULT_START_ERROR_ORTHER = 1;
    public static final int RESULT_START_ERROR_CREATE_LOG_FILE = 2;
    public static final int RESULT_START_SUCCESS = 0;

    public static final int RESULT_STOP_SUCCESS = 0x100;
    public static final int RESULT_STOP_SERVICE_NOT_RUNNING = 0x0200;
    public static final int RESULT_STOP_SERVICE_STOPPING = 0x0300;


    public static final int RESULT_SETUP_SUCCESS = 0x10000;
    public static final int RESULT_BIND_SUCCESS = 0x10;
    public static final int RESULT_BIND_FAILED = 0x20;
    public static final int RESULT_BIND_NO_SERVICE = 0x40;
    public static final int RESULT_NOT_BINDING = 0x30;

    public static final int RESULT_CLEAR_SUCCESS = 0x1000;
    public static final int RESULT_CLEAR_CLEARING = 0x2000;

    public static final int RESULT_ERROR_WRITING = 0x10000000;




    /**
     * Only these two values pass the range check in the four-argument constructor.
     */
    public static final int DISPATCHER_TYPE_SINGLE = 0;
    public static final int DISPATCHER_TYPE_MULTI = 1;
    /** Phương thức gửi log
     */
    private int dispatcherType;

    private String logPath;

    public static final byte ENCRYPTED = 0x0000;
    /** Để trống là log sẽ không được mã hóa
     */
    public static final String NO_ENCRYPTED = "";
    /** Khóa công khai dùng để mã hóa log
     */
    private String publicKey;

    /** Đánh dấu tự khởi động
     */
    private boolean autoStart;

    public boolean getAutoStart() {
        return this.autoStart;
    }

    public int getDispatcherType() {
        return this.dispatcherType;
    }

    public String getLogPath() {
        return this.logPath;
    }

    public String getPublicKey() {
        return this.publicKey;
    }

    /** Init từ Parcel trong ipc
     * @param parcel dữ liệu ipc
     */
    public void readFromParcel(Parcel parcel) {
        // Same field order as writeToParcel and the Parcel constructor: path, dispatcher type,
        // key, then the auto-start flag.
        this.logPath = parcel.readString();
        this.dispatcherType = parcel.readInt();
        this.publicKey = parcel.readString();
        // Only the value 1 means true; writeToParcel writes either 1 or 0.
        this.autoStart = parcel.readInt() == 1;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setDispatcherType(int dispatcherType) {
        this.dispatcherType = dispatcherType;
    }

    public void setLogPath(String logPath) {
        this.logPath = logPath;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("CollectorConfig{logPath='");
        str.append(this.logPath);
        str.append("', dispatcherType=");
        str.append(this.dispatcherType);
        str.append(", publicKey=");
        str.append(this.publicKey);
        str.append(", autoStart=");
        str.append(this.autoStart);
        str.append("}");

        return str.toString();
    }

    /** Đóng các tham số đề truyền qua ipc
     * @param parcel dữ liệu ipc
     * @param transientFlags flag của ipc
     */
    public void writeToParcel(Parcel parcel, int transientFlags) {
        // The order must match readFromParcel and the Parcel constructor exactly, because Parcel
        // fields are read by position, not by name.
        parcel.writeString(this.logPath);
        parcel.writeInt(this.dispatcherType);
        parcel.writeString(this.publicKey);
        parcel.writeInt(this.autoStart ? 1 : 0);
    }

    public static final Parcelable.Creator<CollectorConfig> CREATOR = new CollectorConfigCreator();

    public CollectorConfig() {
    }

    CollectorConfig(Parcel parcel) {
        this.logPath = parcel.readString();
        this.dispatcherType = parcel.readInt();
        this.publicKey = parcel.readString();
        this.autoStart = parcel.readInt() == 1;
    }

    /** Tạo 1 Config log chưa mã hóa
     * @param logPath đường dẫn lưu log
     * @param dispatcherType thể loại bộ định tuyến của log
     */
    public CollectorConfig(String logPath, int dispatcherType) {
        // Delegates so the dispatcher type is range-checked here too; auto-start is off.
        this(logPath, dispatcherType, CollectorConfig.NO_ENCRYPTED, false);
    }

    /** Tạo 1 Config log đã mã hóa
     * @param logPath đường dẫn lưu log
     * @param dispatcherType thể loại bộ định tuyến của log
     * @param publicKey khóa công khai để mã hóa log
     * @param autoStart đánh dấu tự khởi động
     */
    public CollectorConfig(String logPath, int dispatcherType, String publicKey, boolean autoStart) {
        // Rejects any type other than DISPATCHER_TYPE_SINGLE or DISPATCHER_TYPE_MULTI before any
        // field is set.
        if (dispatcherType < 0 || dispatcherType > 1) {
            throw new IllegalArgumentException("Parameter type is illegal");
        } else {
            this.logPath = logPath;
            this.dispatcherType = dispatcherType;
            this.publicKey = publicKey;
            this.autoStart = autoStart;
        }
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    public int describeContents() {
        return 0;
    }
}
