package unnamed;

/**
 * Stand-in for the analytics library's configuration loader, named by RequestDispatcher.
 */
class ConfigLoader {
	interface RequestConfigCallback {
	}
}
