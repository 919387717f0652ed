// Stand-in for the Life Fitness SDK: a chunk of bytes read from a preset file.
package com.lf.api.controller;

public class Packet {
    public byte[] data;
    public int length;
}
