/*
 * Empty abstract supertype shared by every response class in this package.
 */
package com.dorvezo.android.logic.model

abstract class Model
