/*
 * Chooses an image source profile the device's codecs can serve, given which of MPEG4 and H264 are
 * available and the current profile.
 */
package com.es.jupiter.ibabyview;

public class ImageSourceProfile {

	public static final int SOURCE_PROFILE_MPEG4_UNKNOWN = -1;
	public static final int SOURCE_PROFILE_MPEG4_QVGA = 0;
	public static final int SOURCE_PROFILE_MPEG4_VGA = 1;	
	public static final int SOURCE_PROFILE_H264_QVGA = 2;
	public static final int SOURCE_PROFILE_H264_VGA = 3;	
	
	/**
	 * An unknown profile (-1) is first treated as H264_VGA. With only H264, a QVGA profile of
	 * either codec maps to H264_QVGA and anything else to H264_VGA; with only MPEG4, the same rule
	 * maps to the MPEG4 pair. With both, any of the four known profiles is kept and others become
	 * H264_VGA. With neither, the input is returned unchanged, -1 included. Example: no MPEG4,
	 * H264 present, current MPEG4_QVGA (0) gives H264_QVGA (2).
	 */
	static int ResetType(boolean hasMPEG4, boolean hasH264, int currentImageProfile){
		int getCurrentIF, reCurrentIF;
		getCurrentIF = currentImageProfile;
		reCurrentIF = currentImageProfile;

		if(getCurrentIF == ImageSourceProfile.SOURCE_PROFILE_MPEG4_UNKNOWN){;
			getCurrentIF = ImageSourceProfile.SOURCE_PROFILE_H264_VGA;
		}

		if(!hasMPEG4&hasH264){
			if(!(getCurrentIF == ImageSourceProfile.SOURCE_PROFILE_MPEG4_QVGA || getCurrentIF == ImageSourceProfile.SOURCE_PROFILE_H264_QVGA))
				reCurrentIF = ImageSourceProfile.SOURCE_PROFILE_H264_VGA;
			else 
				reCurrentIF = ImageSourceProfile.SOURCE_PROFILE_H264_QVGA;	
		}
		else if(!hasH264&hasMPEG4){
			if(!(getCurrentIF == ImageSourceProfile.SOURCE_PROFILE_MPEG4_QVGA || getCurrentIF == ImageSourceProfile.SOURCE_PROFILE_H264_QVGA))
				reCurrentIF = ImageSourceProfile.SOURCE_PROFILE_MPEG4_VGA;
			else 
				reCurrentIF = ImageSourceProfile.SOURCE_PROFILE_MPEG4_QVGA;	
		}
		else if(hasMPEG4&hasH264){
			if(!(  getCurrentIF == ImageSourceProfile.SOURCE_PROFILE_MPEG4_QVGA 
				|| getCurrentIF == ImageSourceProfile.SOURCE_PROFILE_H264_QVGA
				|| getCurrentIF == ImageSourceProfile.SOURCE_PROFILE_MPEG4_VGA
				|| getCurrentIF == ImageSourceProfile.SOURCE_PROFILE_H264_VGA))
				reCurrentIF = ImageSourceProfile.SOURCE_PROFILE_H264_VGA;
			else
				reCurrentIF = getCurrentIF;
		}
		
		return reCurrentIF;
	}
}
