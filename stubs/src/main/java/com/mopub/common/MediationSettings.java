// Stand-in of the MoPub SDK (see MoPub): settings handed to mediated networks.
package com.mopub.common;

public interface MediationSettings {
}
