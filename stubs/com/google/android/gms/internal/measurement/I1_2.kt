// Stand-in for the measurement library's holder of observed state: O is the LiveData whose
// observers are swapped.
package com.google.android.gms.internal.measurement

import androidx.lifecycle.MutableLiveData

class I1_2(@JvmField val O: MutableLiveData<*>)
