package resource

/**
 * State of a value a view model loads in the background.
 */
enum class ResourceStatus {
    SUCCESS,
    ERROR,
    LOADING
}
