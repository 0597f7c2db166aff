package edu.lannerel.utils;

// Only used as the type of BoomMenu.v; nothing reads or calls it
public class FindView {
}
