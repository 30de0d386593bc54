package app.dispatch

/** An entry of a ComponentList that can be looked up by its class. */
interface Component
