// Stand-in for the bridge that moves one map entry into a job record: the entry's key, as text,
// becomes a field of the record holding the entry's value.
package bridge

import jobs.JobRecord

class EntryHandler {
    fun handle(record: JobRecord, entry: Map.Entry<*, *>) {
        synchronized(record.fields) {
            record.fields[entry.key.toString()] = entry.value
        }
    }
}
