// Stand-in for the job scheduler's run gate: open says, at the moment it is read, which of two
// branches a job takes.
package jobs

class RunGate(@Volatile var open: Boolean)
