package app.belletro

import android.app.Application

/** Application entry point. */
class BelleTroApp : Application()
