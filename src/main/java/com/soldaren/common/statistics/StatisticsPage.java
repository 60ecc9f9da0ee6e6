package com.soldaren.common.statistics;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 页面统计名称，标注在 Activity/Fragment 类上，由 Activity/FragmentPageStatisticsProxy 在运行时读取。
 * "${字段名}" 会被替换为该类同名字段的值。
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface StatisticsPage {
    String value();
}
