// Stand-in for Google Play services: its internal lifecycle fragment, which the code skips by type.
package com.google.android.gms.common.api.internal;

import androidx.fragment.app.Fragment;

public class zzc extends Fragment {
}
