/*
 * Severities of Matrix log events; JSON stores and reads them by constant name.
 */
package com.kakao.adfit.common.matrix

internal enum class MatrixLevel {
    LOG,
    DEBUG,
    INFO,
    WARNING,
    ERROR,
}
