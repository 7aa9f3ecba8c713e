package app.api

import app.util.ResultState

/** A request's state (loading, success or error) with its data or error message. */
data class ApiResult<out T>(val status: ResultState, val data: T?, val message: String?) {
    companion object {
        fun <T> success(data: T): ApiResult<T> = ApiResult(ResultState.SUCCESS, data, null)

        fun <T> error(data: T?, message: String?): ApiResult<T> =
            ApiResult(ResultState.ERROR, data, message)

        fun <T> loading(data: T?): ApiResult<T> = ApiResult(ResultState.LOADING, data, null)
    }
}
