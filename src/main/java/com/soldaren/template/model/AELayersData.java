/*
 * A tree of Parcelable holder classes: AELayersData holds nm, ty and one T; T holds one D; D holds
 * a list of K; and each K holds one S with two strings, an int and a float list. Every class
 * writes its fields in a fixed order in writeToParcel and reads them back in that same order in
 * its Parcel constructor. A nested object is handed to its own CREATOR or class loader, so a whole
 * tree is copied by parcelling the root. The public no-argument constructors leave every field at
 * its default, ready for reflection-based filling such as JSON mapping.
 */
package com.soldaren.template.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AELayersData implements Parcelable {
    public String nm;
    public int ty;
    public T t;

    public AELayersData() {
    }

    public static class T implements Parcelable {
        public D d;

        public T() {
        }

        public static class D implements Parcelable {
            public List<K> k;

            public D() {
            }

            public static class K implements Parcelable {
                public S s;

                public K() {
                }

                public static class S implements Parcelable {
                    public String f;
                    public int s;
                    public String t;
                    public List<Float> fc;

                    public S() {
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {
                        dest.writeString(this.f);
                        dest.writeInt(this.s);
                        dest.writeString(this.t);
                        // The float list is written as a generic list, so each element is tagged
                        // with its own type.
                        dest.writeList(this.fc);
                    }

                    protected S(Parcel in) {
                        this.f = in.readString();
                        this.s = in.readInt();
                        this.t = in.readString();
                        // A fresh list is made before reading, so fc is never null after
                        // unparcelling, even if a null list was written.
                        this.fc = new ArrayList<>();
                        in.readList(this.fc, Float.class.getClassLoader());
                    }

                    public static final Parcelable.Creator<S> CREATOR = new Parcelable.Creator<S>() {
                        @Override
                        public S createFromParcel(Parcel source) {
                            return new S(source);
                        }

                        @Override
                        public S[] newArray(int size) {
                            return new S[size];
                        }
                    };
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    // writeParcelable records the class name with the data, which is why the read
                    // side needs a class loader that can resolve S.
                    dest.writeParcelable(this.s, flags);
                }

                protected K(Parcel in) {
                    this.s = in.readParcelable(S.class.getClassLoader());
                }

                public static final Parcelable.Creator<K> CREATOR = new Parcelable.Creator<K>() {
                    @Override
                    public K createFromParcel(Parcel source) {
                        return new K(source);
                    }

                    @Override
                    public K[] newArray(int size) {
                        return new K[size];
                    }
                };
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Written as a typed list, so reading must use K.CREATOR to match; a null list
                // reads back as null.
                dest.writeTypedList(this.k);
            }

            protected D(Parcel in) {
                this.k = in.createTypedArrayList(K.CREATOR);
            }

            public static final Parcelable.Creator<D> CREATOR = new Parcelable.Creator<D>() {
                @Override
                public D createFromParcel(Parcel source) {
                    return new D(source);
                }

                @Override
                public D[] newArray(int size) {
                    return new D[size];
                }
            };
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.d, flags);
        }

        protected T(Parcel in) {
            this.d = in.readParcelable(D.class.getClassLoader());
        }

        public static final Parcelable.Creator<T> CREATOR = new Parcelable.Creator<T>() {
            @Override
            public T createFromParcel(Parcel source) {
                return new T(source);
            }

            @Override
            public T[] newArray(int size) {
                return new T[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.nm);
        dest.writeInt(this.ty);
        // The nested object must be written last, to match the read order in the constructor
        // below.
        dest.writeParcelable(this.t, flags);
    }

    protected AELayersData(Parcel in) {
        this.nm = in.readString();
        this.ty = in.readInt();
        this.t = in.readParcelable(T.class.getClassLoader());
    }

    public static final Parcelable.Creator<AELayersData> CREATOR = new Parcelable.Creator<AELayersData>() {
        @Override
        public AELayersData createFromParcel(Parcel source) {
            return new AELayersData(source);
        }

        @Override
        public AELayersData[] newArray(int size) {
            return new AELayersData[size];
        }
    };
}
