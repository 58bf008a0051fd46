package metrics

/**
 * The 3D view's metrics, in order.
 */
class Metrics(val entries: List<Map.Entry<String, String>>)
