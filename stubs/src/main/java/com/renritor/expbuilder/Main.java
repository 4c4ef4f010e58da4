package com.renritor.expbuilder;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Stand-in for the application that the launcher loads from expbuilder.jar: it prints the
 * arguments it got and one line read from a resource of its own jar through its class loader.
 */
public class Main {
    public static void main(String[] args) throws Exception {
        for (int i = 0; i < args.length; i++) {
            System.out.println("argument " + i + ": " + args[i]);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(
            Main.class.getClassLoader().getResourceAsStream("com/renritor/expbuilder/message.txt")));
        System.out.println(in.readLine());
        in.close();
    }
}
