// Stand-in for the fragment library's animation effect and the operation it belongs to: the
// operation's controller is told when one of its effects is done.
package fragments

class AnimationEffect(val operation: Operation)

class Operation(val controller: Any)
