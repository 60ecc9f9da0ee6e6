package com.soldaren.template.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The config file (config.json) of an unzipped AE template package. File names are relative to the
 * package folder, except fontPath, which is a full path. w and h are the record size; each range is
 * one edit page and lists the elements shown on it by eid.
 */
public class AEConfigData implements Parcelable {
    private String aeJson;
    private String bgMusic;
    private String bgVideo;
    private String colorVideo;
    private String maskVideo;
    private String fontPath;
    private int w;
    private int h;
    private List<Element> elements;
    private List<Range> ranges;

    public AEConfigData() {
    }

    public String getAeJson() {
        return aeJson;
    }

    public String getBgMusic() {
        return bgMusic;
    }

    public String getBgVideo() {
        return bgVideo;
    }

    public String getColorVideo() {
        return colorVideo;
    }

    public String getMaskVideo() {
        return maskVideo;
    }

    public String getFontPath() {
        return fontPath;
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }

    public List<Element> getElements() {
        return elements;
    }

    public List<Range> getRanges() {
        return ranges;
    }

    /**
     * A replaceable part of the template. type 0 is an image, 1 a text drawn as an image, 101 a
     * text the AE json draws with a font. aeKey is the asset id (image) or the json text (text) it
     * replaces.
     */
    public static class Element implements Parcelable {
        private String eid;
        private String aeKey;
        private int type;
        private boolean canEdit;
        private String imageName;
        private String imagePath;
        private String cropPath;
        private String text;
        private String textColor;
        private String fontName;
        private int fontSize;
        private int align;
        private int angle;
        private int w;
        private int h;

        public Element() {
        }

        public String getEid() {
            return eid;
        }

        public String getAeKey() {
            return aeKey;
        }

        public int getType() {
            return type;
        }

        public boolean isCanEdit() {
            return canEdit;
        }

        /**
         * The picture bundled in the package, relative to its folder.
         */
        public String getImageName() {
            return imageName;
        }

        /**
         * The picture the user chose, or the bundled one resolved to a full path.
         */
        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public String getCropPath() {
            return cropPath;
        }

        public void setCropPath(String cropPath) {
            this.cropPath = cropPath;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        /**
         * "#RRGGBB" or "0xRRGGBB".
         */
        public String getTextColor() {
            return textColor;
        }

        public String getFontName() {
            return fontName;
        }

        public int getFontSize() {
            return fontSize;
        }

        /**
         * 0 left, 1 centre, 2 right.
         */
        public int getAlign() {
            return align;
        }

        public int getAngle() {
            return angle;
        }

        public int getW() {
            return w;
        }

        public int getH() {
            return h;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(eid);
            dest.writeString(aeKey);
            dest.writeInt(type);
            dest.writeByte(canEdit ? (byte) 1 : (byte) 0);
            dest.writeString(imageName);
            dest.writeString(imagePath);
            dest.writeString(cropPath);
            dest.writeString(text);
            dest.writeString(textColor);
            dest.writeString(fontName);
            dest.writeInt(fontSize);
            dest.writeInt(align);
            dest.writeInt(angle);
            dest.writeInt(w);
            dest.writeInt(h);
        }

        protected Element(Parcel in) {
            eid = in.readString();
            aeKey = in.readString();
            type = in.readInt();
            canEdit = in.readByte() != 0;
            imageName = in.readString();
            imagePath = in.readString();
            cropPath = in.readString();
            text = in.readString();
            textColor = in.readString();
            fontName = in.readString();
            fontSize = in.readInt();
            align = in.readInt();
            angle = in.readInt();
            w = in.readInt();
            h = in.readInt();
        }

        public static final Creator<Element> CREATOR = new Creator<Element>() {
            @Override
            public Element createFromParcel(Parcel source) {
                return new Element(source);
            }

            @Override
            public Element[] newArray(int size) {
                return new Element[size];
            }
        };
    }

    /**
     * One edit page: the elements it shows and where.
     */
    public static class Range implements Parcelable {
        private List<RangeElement> rangeElements;

        public Range() {
        }

        public List<RangeElement> getRangeElements() {
            return rangeElements;
        }

        /**
         * An element on the page, by eid, at x, y of the record area.
         */
        public static class RangeElement implements Parcelable {
            private String eid;
            private int x;
            private int y;

            public RangeElement() {
            }

            public String getEid() {
                return eid;
            }

            public int getX() {
                return x;
            }

            public int getY() {
                return y;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(eid);
                dest.writeInt(x);
                dest.writeInt(y);
            }

            protected RangeElement(Parcel in) {
                eid = in.readString();
                x = in.readInt();
                y = in.readInt();
            }

            public static final Creator<RangeElement> CREATOR = new Creator<RangeElement>() {
                @Override
                public RangeElement createFromParcel(Parcel source) {
                    return new RangeElement(source);
                }

                @Override
                public RangeElement[] newArray(int size) {
                    return new RangeElement[size];
                }
            };
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(rangeElements);
        }

        protected Range(Parcel in) {
            rangeElements = in.createTypedArrayList(RangeElement.CREATOR);
        }

        public static final Creator<Range> CREATOR = new Creator<Range>() {
            @Override
            public Range createFromParcel(Parcel source) {
                return new Range(source);
            }

            @Override
            public Range[] newArray(int size) {
                return new Range[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(aeJson);
        dest.writeString(bgMusic);
        dest.writeString(bgVideo);
        dest.writeString(colorVideo);
        dest.writeString(maskVideo);
        dest.writeString(fontPath);
        dest.writeInt(w);
        dest.writeInt(h);
        dest.writeTypedList(elements);
        dest.writeTypedList(ranges);
    }

    protected AEConfigData(Parcel in) {
        aeJson = in.readString();
        bgMusic = in.readString();
        bgVideo = in.readString();
        colorVideo = in.readString();
        maskVideo = in.readString();
        fontPath = in.readString();
        w = in.readInt();
        h = in.readInt();
        elements = in.createTypedArrayList(Element.CREATOR);
        ranges = in.createTypedArrayList(Range.CREATOR);
    }

    public static final Creator<AEConfigData> CREATOR = new Creator<AEConfigData>() {
        @Override
        public AEConfigData createFromParcel(Parcel source) {
            return new AEConfigData(source);
        }

        @Override
        public AEConfigData[] newArray(int size) {
            return new AEConfigData[size];
        }
    };
}
