package org.tensorflow.lite.examples.posenet.lib

/**
 * Pixel position in the analysed bitmap; (0, 0) until set.
 */
class Position {
    var x: Int = 0
    var y: Int = 0
}
