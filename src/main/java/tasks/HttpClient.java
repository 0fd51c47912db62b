package tasks;

/**
 * Listens for both outcomes of a task.
 */
interface HttpClient extends CodecCreator<Object>, FragmentListener {
}
