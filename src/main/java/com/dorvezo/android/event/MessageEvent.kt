/*
 * Empty open base class extended by each other event class here.
 */
package com.dorvezo.android.event

open class MessageEvent {

}
