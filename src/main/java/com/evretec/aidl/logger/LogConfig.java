package com.evretec.aidl.logger;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/** Config của Collector library sở hữu
 */
public final class LogConfig implements Parcelable, Cloneable {
    /** Tuyệt đối đường đích vị trí tệp of log
     */
    private String path;
    public String getPath() {
        return this.path;
    }
    public void setPath(String path) {
        this.path = path;
    }

    public static final int DEFAULT_CAPACITY = 200;
    /** Giới hạn của file log viết
     */
    private int capacity;

    public int getCapacity() {
        return this.capacity;
    }
    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    /** Type Collector
     */
    public static final int COLLECTOR_TYPE_LOGGER = 0;
    public static final int COLLECTOR_TYPE_RADIO = 1;
    public static final int COLLECTOR_TYPE_DMESG = 2;
    public static final int COLLECTOR_TYPE_MEMORY = 3;
    private int collectorType;

    public int getCollectorType() {
        return this.collectorType;
    }

    public void setCollectorType(int type) {
        this.collectorType = type;
    }


    /**
     * This count is written to the parcel ahead of the array. The parcel reader uses it to decide
     * whether an array follows, so it must match filters.
     */
    private int filtersLen;

    private String[] filters;

    public String[] getFilters() {
        return this.filters;
    }
    public void setFilters(String[] filters) {
        this.filters = filters;
        // keep the length written to the parcel in step with the array
        this.filtersLen = filters == null ? 0 : filters.length;
    }

    /** Khởi tạo cấu hình từ Builder
     * @param builder đối tượng Builder chứa các tham số cấu hình
     */
    private LogConfig(Builder builder) {
        this.path = builder.path;
        this.capacity = builder.capacity;
        this.collectorType = builder.collectorType;
        // An empty filter array leaves filters null with a length of 0.
        if (builder.filters == null) {
            this.filtersLen = 0;
        } else {
            this.filtersLen = builder.filters.length;
        }
        if (this.filtersLen > 0) {
            // The array is stored as given, not copied, so later changes made by the caller show
            // through.
            this.filters = builder.filters;
        }
    }

    private LogConfig() {
    }

    /**
     * Fields that are never set keep Java defaults: capacity 0, collector type 0
     * (COLLECTOR_TYPE_LOGGER), and filters null.
     */
    public static class Builder {

        private String path;
        private int capacity;
        private int collectorType;
        private String[] filters;

        /** Tạo lớp Builder bằng đường dẫn
         * @param path Tuyệt đối đường đích vị trí tệp of log
         */
        public Builder(String path) {
            this.path = path;
        }

        /** Tạo LogConfig từ Builder
         * @return LogConfig đã tạo
         */
        public LogConfig build() {
            return new LogConfig(this);
        }

        /** Size tối đa của log
         * @param capacity dung lượng lưu trữ
         * @return 1 lớp ở the Builder created
         **/
        public LogConfig.Builder capacity(int capacity) {
            this.capacity = capacity;

            return this;
        }

        /** Chọn loại Collector
         * @param type loại Collector: logger (mặc định), radio, dmesg, memory
         * @return 1 lớp ở the Builder created
         */
        public LogConfig.Builder collectorType(int type) {
            this.collectorType = type;

            return this;
        }

        /** Thiết lập bộ lọc của log
         * @param filters bộ lọc log, có thể null
         * @return 1 lớp ở the Builder created
         */
        public LogConfig.Builder filters(String[] filters) {
            this.filters = filters;

            return this;
        }
    }

    protected LogConfig(Parcel parcel) {
        this.path = parcel.readString();             // 1
        this.capacity = parcel.readInt();           // 2
        this.collectorType = parcel.readInt();      // 3
        this.filtersLen = parcel.readInt();          // 4
        // A count of 0 or less means no array was written, so nothing more is read and filters
        // stays null.
        if (this.filtersLen > 0) {
            // every array element occupies at least 4 bytes in the parcel
            if (this.filtersLen > parcel.dataAvail() / 4) {
                // For example, with 40 bytes left at most 10 filters pass. A larger count is
                // rejected here instead of allocating an oversized array.
                throw new BadParcelableException("bad array lengths");
            }
            this.filters = new String[this.filtersLen];
            // readStringArray reads its own length prefix and throws if that differs from the
            // array size, so filtersLen and the written array must agree.
            parcel.readStringArray(this.filters);   // 5
        }
    }

    /** Định dạng thông tin của đối tượng tin nhắn
     * @return 0
     */
    public int describeContents() {
        return 0;
    }

    /** Đóng gói kết quả log Collector config
     * @param parcel Một Parcel được cung cấp để đối tượng đã đặt liên tục trạng thái thực vào
     * @param flag Bổ sung một số cờ để phương pháp này có thể được sử dụng để chuyển sang một đối tượng
     */
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeString(this.path);
        parcel.writeInt(this.capacity);
        parcel.writeInt(this.collectorType);
        // Always written, even when 0, because the reader reads it unconditionally.
        parcel.writeInt(this.filtersLen);
        // The array is written only when it is non-empty, matching the reader's filtersLen > 0
        // test.
        if ((this.filters != null) && (this.filters.length > 0)) {
            parcel.writeStringArray(this.filters);
        }
    }

    /**
     * The hash uses only the collector type, consistent with equals.
     */
    public int hashCode() {
        return this.collectorType;
    }

    /**
     * Two configs are equal when their collector types match, whatever their path, capacity or
     * filters. Collection lookups therefore treat them as the same entry.
     */
    public boolean equals(Object o) {
        if(!(o instanceof LogConfig)) {
            return false;
        }
        LogConfig logConfig = (LogConfig) o;

        return this.collectorType == logConfig.getCollectorType();
    }

    /** In property
     * @return chuỗi mô tả đối tượng
     */
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("LogConfig{path='");
        str.append(this.path);
        str.append("', capacity=");
        str.append(this.capacity);
        str.append(", collectorType=");
        str.append(this.collectorType);
        str.append(", filtersLen=");
        str.append(this.filtersLen);
        str.append(", filters=");
        str.append(Arrays.toString(this.filters));
        str.append("}");

        return str.toString();
    }

    /** Tạo bản sao của LogConfig
     * @return 1 đối tượng bản sao ở log Config
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // This is a shallow copy, so the clone shares the filters array with this object.
        return super.clone();
    }

    public static final Parcelable.Creator<LogConfig> CREATOR = new LogConfigCreator();
}
