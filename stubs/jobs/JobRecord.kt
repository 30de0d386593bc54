// Stand-in for the job scheduler's record of one job: its id and the fields handed to it.
package jobs

class JobRecord(val id: String) {
    val fields = LinkedHashMap<String, Any?>()
}
