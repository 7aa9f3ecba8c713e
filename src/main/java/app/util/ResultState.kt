/*
 * Lists three result states: success, error and loading.
 */
package app.util

enum class ResultState {
    SUCCESS, ERROR, LOADING
}
