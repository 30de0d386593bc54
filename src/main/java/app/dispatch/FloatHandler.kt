package app.dispatch

interface FloatHandler { fun dispatch(value: Float) }
