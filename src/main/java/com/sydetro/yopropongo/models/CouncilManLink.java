/*
 * Declares an empty CouncilManLink type with no fields or behavior.
 */
package com.sydetro.yopropongo.models;

public class CouncilManLink {
}
