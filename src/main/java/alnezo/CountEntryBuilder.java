package alnezo;

/**
 * Builder of a CountEntryFactory entry: a cached part (flag) and its timestamp.
 */
class CountEntryBuilder {
    int flag;
    long time;

    CountEntryBuilder setFlag(int flag) {
        this.flag = flag;
        return this;
    }

    CountEntryBuilder setTime(long time) {
        this.time = time;
        return this;
    }

    CountEntryFactory build() {
        return new CountEntryFactory(this);
    }
}
