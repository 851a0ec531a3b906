/*
 * Has one value, DEFAULT, the only option a launch can be given.
 */
package unnamed;

/** The option the launch screen starts with. */
public enum StartupOption {
    DEFAULT
}
