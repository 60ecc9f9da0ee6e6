package alnezo;

/**
 * Whether a number download also stores the number's media (avatar, logo).
 */
enum CacheMode {
    DoNot, Must
}
