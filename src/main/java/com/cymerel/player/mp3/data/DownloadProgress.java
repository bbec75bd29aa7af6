package com.cymerel.player.mp3.data;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadProgress implements Parcelable {

	private final long id;
	private final String url;
	private String filePath;
	private int progress;
	private String title;

	/**
	 * Both methods delegate to private factories, which keeps the Parcel constructor private.
	 */
	public static final Parcelable.Creator<DownloadProgress> CREATOR = new Parcelable.Creator<DownloadProgress>() {

		@Override
		public DownloadProgress[] newArray(int size) {
			return DownloadProgress.createArray(size);
		}

		@Override
		public DownloadProgress createFromParcel(Parcel source) {
			return DownloadProgress.readFromParcel(source);
		}
		
	};

	public DownloadProgress(long id, String url, String title) {
		this.id = id;
		this.url = url;
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}
	
	public long getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * For example, url "http://host/intro.mp3" at 42 gives "http://host/intro.mp3 42 %".
	 */
	@Override
	public String toString() {
		return url+" "+getProgress()+" %";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes id, url, progress, and the Parcel constructor reads them back in the same order.
	 * Only these three fields travel, so a rebuilt copy has a null title and file path.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(url);
		dest.writeInt(getProgress());
	}
	
    private DownloadProgress(Parcel in) {
        id= in.readLong();
        url = in.readString();
        setProgress(in.readInt());
    }
    
    private static DownloadProgress readFromParcel(Parcel in) {
        return new DownloadProgress(in);
    }
    
    private static DownloadProgress[] createArray(int size) {
        return new DownloadProgress[size];
    }
    
	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

}
