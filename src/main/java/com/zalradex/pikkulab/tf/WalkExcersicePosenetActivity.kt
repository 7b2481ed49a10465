package com.zalradex.pikkulab.tf

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.zalradex.pikkulab.ia.StatusExerciseWalk
import org.tensorflow.lite.examples.posenet.lib.BodyPart
import org.tensorflow.lite.examples.posenet.lib.Person

/**
 * Test de la marcha: dos líneas en la imagen; el pie adelantado del que camina (de izquierda a
 * derecha) al cruzar la línea 1 da onCollision, y al cruzar la línea 2 onCollision y onFinalize.
 * Walk test: two lines across the image; the walker's (left to right) leading foot crossing line 1
 * reports onCollision, crossing line 2 reports onCollision and onFinalize (LINE1 -> LINE2 ->
 * FINALIZE). Seen back behind line 1, the walker starts a new course. Callbacks come from the
 * camera thread; a new listener starts a new course.
 */
class WalkExcersicePosenetActivity : PosenetActivity() {

    interface OnPosenetListenerCollision {
        fun onCollision(event: Int)
        fun onFinalize()
    }

    @Volatile
    private var listenerCollision: OnPosenetListenerCollision? = null

    @Volatile
    private var status = StatusExerciseWalk.LINE1

    /** Última x del pie adelantado, -1 sin ver / last x of the leading foot, -1 when not seen yet. */
    private var lastX = -1

    private val linePaint = Paint().apply {
        color = Color.YELLOW
        strokeWidth = 4f
    }

    fun setListenerCollision(listener: OnPosenetListenerCollision?) {
        this.listenerCollision = listener
        status = StatusExerciseWalk.LINE1
    }

    override fun onPersonReady(person: Person) {
        val x = leadingFootX(person) ?: return
        val listener = listenerCollision
        when (status) {
            StatusExerciseWalk.LINE1 -> if (lastX in 0 until LINE_1_X && x >= LINE_1_X) {
                status = StatusExerciseWalk.LINE2
                listener?.onCollision(StatusExerciseWalk.LINE1.ordinal)
            }
            StatusExerciseWalk.LINE2 -> if (lastX in 0 until LINE_2_X && x >= LINE_2_X) {
                status = StatusExerciseWalk.FINALIZE
                listener?.onCollision(StatusExerciseWalk.LINE2.ordinal)
                listener?.onFinalize()
            }
            StatusExerciseWalk.FINALIZE -> if (x < LINE_1_X) status = StatusExerciseWalk.LINE1
        }
        lastX = x
    }

    /** x del tobillo más adelantado visto / x of the foremost ankle seen, null when none is. */
    private fun leadingFootX(person: Person): Int? =
            listOf(BodyPart.LEFT_ANKLE, BodyPart.RIGHT_ANKLE)
                    .map { keyPoint(person, it) }
                    .filter { it.score >= MIN_CONFIDENCE }
                    .maxOfOrNull { it.position.x }

    override fun drawOver(canvas: Canvas, left: Float, top: Float, scale: Float) {
        for (line in intArrayOf(LINE_1_X, LINE_2_X)) {
            canvas.drawLine(left + line * scale, top, left + line * scale, top + Constants.MODEL_HEIGHT * scale, linePaint)
        }
    }

    companion object {
        /** Las líneas en x del modelo / the lines, as x in the model's input. */
        const val LINE_1_X = Constants.MODEL_WIDTH * 3 / 10
        const val LINE_2_X = Constants.MODEL_WIDTH * 7 / 10
    }
}
