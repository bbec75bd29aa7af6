package com.cymerel.player.mp3.data;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadProgress implements Parcelable {

	private final long id;
	private final String name;
	private String status;
	private int progress;
	private String artist;

	/**
	 * Both methods delegate to private factories, which keeps the Parcel constructor private.
	 */
	public static final Parcelable.Creator<DownloadProgress> CREATOR = new Parcelable.Creator() {

		@Override
		public Object[] newArray(int size) {
			return DownloadProgress.createArray(size);
		}

		@Override
		public Object createFromParcel(Parcel source) {
			return DownloadProgress.readFromParcel(source);
		}
		
	};

	public DownloadProgress(long id, String songName, String artist) {
		this.id = id;
		this.name = songName;
		this.artist = artist;
	}
	
	public String getArtist() {
		return artist;
	}
	
	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * For example, name "Intro" at 42 gives "Intro 42 %".
	 */
	@Override
	public String toString() {
		return name+" "+getProgress()+" %";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes id, name, progress, and the Parcel constructor reads them back in the same order.
	 * Only these three fields travel, so a rebuilt copy has a null artist and status.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(name);
		dest.writeInt(getProgress());
	}
	
    private DownloadProgress(Parcel in) {
        id= in.readLong();
        name = in.readString();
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
