// Stand-in for the measurement library's holder of observed state: data is the LiveData whose
// observers are swapped.
package com.google.android.gms.internal.measurement

import androidx.lifecycle.MutableLiveData

class StateHolder(@JvmField val data: MutableLiveData<*>)
