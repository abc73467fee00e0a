/*
 * A greenDAO entity holding one picture's saved colouring state. It has an auto-increment id as
 * its key and is looked up by uuid. The two list fields are stored as JSON text columns through
 * the nested Gson converters, and getProgressSize counts whichever list has entries. gameMode
 * decides which GreenDaoManager query returns the record. Column values are exposed through plain
 * getters and setters with no checks, so a maintainer must keep the gameMode strings consistent
 * with those queries.
 */
package com.bralazo.color.greendao.model;

import com.google.gson.reflect.TypeToken;

import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.converter.PropertyConverter;

import java.util.ArrayList;

import app.util.GsonProvider;

/**
 * Saved colouring state of one picture.
 */
@Entity
public class Record {
    /**
     * Null until the first insert; addOrUpdateRecord copies in the id of the saved row so that
     * each picture keeps one row.
     */
    @Id(autoincrement = true)
    private Long id;
    private String uuid;
    private String name;
    private Long modifiedTime;
    /** Filled region ids of a bitmap picture (EditActivity). */
    @Convert(converter = IntegerListConverter.class, columnType = String.class)
    private ArrayList<Integer> progress;
    /** Filled block ids of an SVG picture (SvgActivity). */
    @Convert(converter = StringListConverter.class, columnType = String.class)
    private ArrayList<String> svgProgress;
    /** "empty", "progress" or "complete". */
    private String gameMode;
    private int totalCount;
    private String imgPath;
    private int magic;

    /**
     * Sets every field, including id; pass a null id for a row that is not yet stored.
     */
    public Record(Long id, String uuid, String name, Long modifiedTime, ArrayList<Integer> progress,
                  ArrayList<String> svgProgress, String gameMode, int totalCount, String imgPath, int magic) {
        this.id = id;
        this.uuid = uuid;
        this.name = name;
        this.modifiedTime = modifiedTime;
        this.progress = progress;
        this.svgProgress = svgProgress;
        this.gameMode = gameMode;
        this.totalCount = totalCount;
        this.imgPath = imgPath;
        this.magic = magic;
    }

    public Record() {
    }

    public boolean isCurrentComplete() {
        // This test is case-insensitive, but getAllProgressRecord matches "complete" exactly, so
        // the value should be written in lowercase for both to agree.
        return "complete".equalsIgnoreCase(gameMode);
    }

    /**
     * Number of filled regions saved, from whichever progress list the picture's editor writes.
     */
    public int getProgressSize() {
        // A non-empty progress list wins, and an empty one falls through: progress [] with
        // svgProgress ["a","b"] gives 2, and both lists null gives 0.
        if (progress != null && progress.size() > 0) {
            return progress.size();
        }
        return svgProgress != null ? svgProgress.size() : 0;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getModifiedTime() {
        return this.modifiedTime;
    }

    public void setModifiedTime(Long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public ArrayList<Integer> getProgress() {
        return this.progress;
    }

    public void setProgress(ArrayList<Integer> progress) {
        this.progress = progress;
    }

    public ArrayList<String> getSvgProgress() {
        return this.svgProgress;
    }

    public void setSvgProgress(ArrayList<String> svgProgress) {
        this.svgProgress = svgProgress;
    }

    public String getGameMode() {
        return this.gameMode;
    }

    public void setGameMode(String gameMode) {
        this.gameMode = gameMode;
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public String getImgPath() {
        return this.imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public int getMagic() {
        return this.magic;
    }

    public void setMagic(int magic) {
        this.magic = magic;
    }

    /**
     * Stores a list of region ids as a JSON array column.
     */
    public static class IntegerListConverter implements PropertyConverter<ArrayList<Integer>, String> {
        @Override
        public ArrayList<Integer> convertToEntityProperty(String databaseValue) {
            // A NULL column stays null rather than becoming an empty list, so the getters may
            // return null.
            if (databaseValue == null) {
                return null;
            }
            // The TypeToken keeps the element type, so Gson builds Integers: the column "[3,7]"
            // loads as [3, 7].
            return GsonProvider.getGson().fromJson(databaseValue, new TypeToken<ArrayList<Integer>>() {
            }.getType());
        }

        @Override
        public String convertToDatabaseValue(ArrayList<Integer> entityProperty) {
            // The inverse of the read: null writes NULL, and [3, 7] writes "[3,7]".
            return entityProperty == null ? null : GsonProvider.getGson().toJson(entityProperty);
        }
    }

    /**
     * Stores a list of block ids as a JSON array column.
     */
    public static class StringListConverter implements PropertyConverter<ArrayList<String>, String> {
        @Override
        public ArrayList<String> convertToEntityProperty(String databaseValue) {
            // Same null rule as the integer converter.
            if (databaseValue == null) {
                return null;
            }
            // The column text is parsed as a JSON array, so ["a","b"] loads as a two-element list.
            return GsonProvider.getGson().fromJson(databaseValue, new TypeToken<ArrayList<String>>() {
            }.getType());
        }

        @Override
        public String convertToDatabaseValue(ArrayList<String> entityProperty) {
            return entityProperty == null ? null : GsonProvider.getGson().toJson(entityProperty);
        }
    }
}
