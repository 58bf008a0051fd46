package input

/**
 * Checks a code typed by the user and opens what it names.
 */
interface ConfigValidator<T> {
    class Result<T>(val value: T?, val errorResId: Int)

    suspend fun validateInput(input: String?): Result<T>

    fun openConfiguration(context: Any?, inputText: String, result: T)
}
