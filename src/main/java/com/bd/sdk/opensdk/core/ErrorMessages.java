/*
 * Turns a numeric result code into readable message text by choosing a stored text for the code
 * and passing it to StringDecoder.decode. The listed codes form groups: -1 through -12, the single
 * code 20001, a run from 40000 to 40025, and 60001, 60002 and 60007. Every other value, including
 * 0, takes the default branch, so each call yields the decode of exactly one of these texts. The
 * class keeps no state between calls.
 */
package com.bd.sdk.opensdk.core;

import com.landarix.feiji.StringDecoder;

public class ErrorMessages {
    /**
     * The switch only picks a text. Decoding happens once, at the end, for the chosen text only,
     * and nothing is cached, so repeated calls decode again.
     */
    public static String getErrorMessage(int code) {
        String msgKey;
        switch(code) {
            case -12:
                msgKey = "gJbmgZnq0OaY1tWLk/i9l4je0IHoz8zb0eO+";
                break;
            case -11:
                msgKey = "gJbmgZnq3OGy1vu1";
                break;
            case -10:
                msgKey = "gJbmgZnq3PmW1vm6kMCFmoD7";
                break;
            case -9:
                msgKey = "j4XCgoXw0fCr1Nq5kdyOlZ3k";
                break;
            case -8:
                msgKey = "gpPKgaX43PGC1taonMallbrZ3Y/gw978";
                break;
            case -7:
                msgKey = "gpb1gYX90eeK1fagkP+Klb3Z0LrHwsjZ0daFtoGV";
                break;
            case -6:
                msgKey = "gaXngYX90eeK1fagkP+Klb3Z0LrHwsjZ0daFtoGV";
                break;
            case -5:
                msgKey = "JUsbClEA0eeK1fagkO6Umonj0KvZzfzj0daFtoGV";
                break;
            case -4:
                msgKey = "j5Xhga/s0suF1uqEktiOl4TP0I/iwtPl0d+juJuF";
                break;
            case -3:
                msgKey = "gZjUgqj73PmW1vm6kOyEl43h0KHt";
                break;
            case -2:
                msgKey = "gJfkg4/u3PGC1taokMCFmoD7";
                break;
            case -1:
                msgKey = "j43Wgqri0fqE2NOP";
                break;
            case 20001:
                msgKey = "gZjUgqj70eeK1fag";
                break;
            case 40000:
                msgKey = "D14BFBQRWzBQXhN1AR1EF93KrNjIhQ==";
                break;
            case 40001:
                msgKey = "D14BFBQAUS9AVRReVRRWm6DH3Z/I";
                break;
            case 40002:
                msgKey = "j4XCgoXwVS5F1N+nneeJlozk0pndCg==";
                break;
            case 40003:
                msgKey = "j4XCgoXwQz9F1N+nneeJlozk0pnd";
                break;
            case 40004:
                msgKey = "gpPKgaX40OO41N+nneeJlozk0pnd";
                break;
            case 40005:
                msgKey = "gpPKgaX40OO41deQkMuMlozT3bPazs3e09uO";
                break;
            case 40006:
                msgKey = "gpPKgaX40OO4eSPOzenR4ry4hqU=";
                break;
            case 40007:
                msgKey = "gpPKgaX40suF2eClnPCtmpvx";
                break;
            case 40008:
                msgKey = "grHLg7310e6P1ciSnPCtmpvx";
                break;
            case 40009:
                msgKey = "goDngInhfRrRiOrP5ezSwaE=";
                break;
            case 40010:
                msgKey = "goDngInh0++O1fmhkdy5l6TW04Py";
                break;
            case 40011:
                msgKey = "gpPKgaX40++O1fmhkdy5l6TW04Py";
                break;
            case 40012:
            // 40012 and 40017 share this branch and so give the same message, while 40018 and
            // later codes follow 40016 in order.
            case 40017:
                msgKey = "goDngInh0tCQ1eKPktWPl6rV0Yjqz+Xs0sGh";
                break;
            case 40013:
                msgKey = "gpb1gYX90eeK1fagktWPl6rV0Izlz83c";
                break;
            case 40014:
                msgKey = "FU8RDUYXVyrQv+XM4NTQyrm4mJOAi9s=";
                break;
            case 40015:
                msgKey = "goDngInh0suB1vOTndKxmovZ06z4w+z02864tpqHgZv3jans0u2g";
                break;
            case 40016:
                msgKey = "NEYaEH0W0cy5cRdaPADR/o23sL2ClveBjMo=";
                break;
            case 40018:
                msgKey = "goDngInh0dKw1fenkNi2l4zm";
                break;
            case 40019:
                msgKey = "goDngInh3du419qEFABAC0Q70KLrwtrT0sO2uo29g5L1jLPG";
                break;
            case 40020:
                msgKey = "gpb1gbvj0u2d1eGmk/KElozU0orYz8zb0eO+uoi9j5zwgbPI0smQ2Midk9W2m7PR3Kn3z/3S";
                break;
            case 40021:
                msgKey = "Bloeg5nM0c64Qw9LRIG0ztDmu9XNuJHZp5eN7dC/18/I8dH3kbqNvYOS9Yyzxg==";
                break;
            case 40022:
                msgKey = "goDngInh3PGC1taoktCUlKnO06jIz+XC0fyruaGvg5L7gZ7g0OOm1d6ZkOuEl4nL0LXCzs3p0Mq0trKE";
                break;
            case 40023:
                msgKey = "CFmQyaOUmuvQkczN7+DQyrm7mok=";
                break;
            case 40024:
                msgKey = "FE4eRNP7vLipnI+V8oCJ/NDmuNjYvpD/qpeN4dCh7Q==";
                break;
            case 40025:
                msgKey = "j4XCgoXw0dG31vKak8SVm57S3KT+wtrL";
                break;
            case 60001:
                msgKey = "FEIaExQXQjtbRIKO8YOk9N3KrNjIhQ==";
                break;
            case 60002:
                msgKey = "BEYcB19SUShQXhPP0eDT4rK3oamPhdo=";
                break;
            case 60007:
                msgKey = "gZX1gb7D3Pmz2cW7nM64mpvf06zqz//F0eucu4mygpLNgrzk0fqx1/eskMCFmoD7";
                break;
            // Reached by any code not listed above, for example 0, -13 or 40026, so an unknown
            // code still maps to a message and not to null from the switch.
            default:
                msgKey = "gbbfg6vX3cqs2MiFksS1";
        }

        // The result is whatever StringDecoder produces for the chosen text, returned unchanged.
        return StringDecoder.decode(msgKey);
    }
}
