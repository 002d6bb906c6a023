/*
 * Wraps the list of records for one page of the app API.
 */
package com.smart.community.net.base;

import java.util.List;

import lombok.Data;

@Data
public class AppPage<T> {

    private List<T> list;
}
