/*
 * Declares nothing of its own and only extends ApiCode under this module's name.
 */
package com.soldaren.youku.data.api.service;

import com.soldaren.common.net.ApiCode;

public interface YoukuApiCode extends ApiCode {
}
