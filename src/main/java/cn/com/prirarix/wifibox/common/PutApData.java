/*
 * Holds one access-point placement record: an id, a name and a time, the putapFile, putapPicOri
 * and putapView strings, a point position and type, and an AP count. It is a plain holder with
 * paired getters and setters and no validation, so every String field is null until set.
 */
package cn.com.prirarix.wifibox.common;

public class PutApData {
    private String putapFile;
    /**
     * The only numeric field; it stays 0 when never set.
     */
    private int apCount;
    private String putapPicOri;
    private String putapView;
    private String putapName;
    /**
     * Coordinates are kept as strings, so any parsing to numbers happens in the caller.
     */
    private String pointX;
    private String pointY;
    private String id;
    private String putapTime;
    private String pointType;

	public String getPutapTime() {
		return putapTime;
	}

	public void setPutapTime(String putapTime) {
		this.putapTime = putapTime;
	}

	public String getPutapName() {
		return putapName;
	}

	public void setPutapName(String putapName) {
		this.putapName = putapName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

    public int getApCount() {
        return apCount;
    }

    public void setApCount(int apCount) {
        this.apCount = apCount;
    }

    public String getPutapPicOri() {
        return putapPicOri;
    }

    public void setPutapPicOri(String putapPicOri) {
        this.putapPicOri = putapPicOri;
    }

    public String getPutapView() {
        return putapView;
    }

    public void setPutapView(String putapView) {
        this.putapView = putapView;
    }

    public String getPutapFile() {
        return putapFile;
    }

    public void setPutapFile(String putapFile) {
        this.putapFile = putapFile;
    }

    public String getPointX() {
        return pointX;
    }

    public void setPointX(String pointX) {
        this.pointX = pointX;
    }

    public String getPointY() {
        return pointY;
    }

    public void setPointY(String pointY) {
        this.pointY = pointY;
    }

    public String getPointType() {
        return pointType;
    }

    public void setPointType(String pointType) {
        this.pointType = pointType;
    }
}
