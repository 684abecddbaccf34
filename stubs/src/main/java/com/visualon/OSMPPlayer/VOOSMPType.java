package com.visualon.OSMPPlayer;

/*
 * Stand-in for the VisualOn OSMP player SDK, which no registry serves: only the types and
 * constants VisualOnNcg2Player uses. Not the vendor's code.
 */
public class VOOSMPType {

	public enum VO_OSMP_RETURN_CODE {
		VO_OSMP_ERR_NONE(0),
		VO_OSMP_ERR_UNINITIALIZE(0x80000001),
		VO_OSMP_ERR_POINTER(0x80000002),
		VO_OSMP_ERR_STATUS(0x80000003),
		VO_OSMP_SRC_ERR_OPEN_SRC_FAIL(0x80000004),
		VO_OSMP_SRC_ERR_FORMAT_UNSUPPORT(0x80000005);

		private int value;

		VO_OSMP_RETURN_CODE(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public enum VO_OSMP_DECODER_TYPE {
		VO_OSMP_DEC_VIDEO_SW(0x01),
		VO_OSMP_DEC_VIDEO_IOMX(0x02),
		VO_OSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED(0x04),
		VO_OSMP_DEC_AUDIO_SW(0x10);

		private int value;

		VO_OSMP_DECODER_TYPE(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public enum VO_OSMP_PLAYER_ENGINE {
		VO_OSMP_VOME2_PLAYER
	}

	public enum VO_OSMP_SRC_FLAG {
		VO_OSMP_FLAG_SRC_OPEN_ASYNC
	}

	public enum VO_OSMP_SRC_FORMAT {
		VO_OSMP_SRC_AUTO_DETECT
	}

	public enum VO_OSMP_STATUS {
		VO_OSMP_STATUS_INITIALIZING,
		VO_OSMP_STATUS_LOADING,
		VO_OSMP_STATUS_PLAYING,
		VO_OSMP_STATUS_PAUSED,
		VO_OSMP_STATUS_STOPPED
	}

	public enum VO_OSMP_PREFERENCE {
		VO_OSMP_PREF_NO_SEEK_PRECISE
	}

	public enum VO_OSMP_ZOOM_MODE {
		VO_OSMP_ZOOM_LETTERBOX,
		VO_OSMP_ZOOM_FITWINDOW,
		VO_OSMP_ZOOM_ORIGINAL
	}
}
