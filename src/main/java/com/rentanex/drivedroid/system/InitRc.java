/*
 * Holds the result of parsing an init script: the services and the actions. Each action is a
 * trigger name with its ordered commands, and each command is a name with its argument words.
 * Import entries exist only while parsing, since the parser merges the imported files' services
 * and actions into one InitRc.
 */
package com.rentanex.drivedroid.system;

import java.util.List;

public class InitRc {
    public List<Service> services;
    public List<Action> actions;

    public InitRc(List<Service> services, List<Action> actions) {
        this.services = services;
        this.actions = actions;
    }

    public static class Section
    {

    }

    public static class Import extends Section {
        /**
         * Already expanded with the system properties by the parser; an import line with no
         * argument gets an empty path.
         */
        public String path;

        public Import(String path)
        {
            this.path = path;
        }
    }

    public static class Action extends Section {
        /**
         * Only the first trigger word of the on line, or empty when the line has none; VirtualInit
         * compares it with the requested trigger exactly.
         */
        public String name;
        public List<Command> commands;

        public Action(String name, List<Command> commands)
        {
            this.name = name;
            this.commands = commands;
        }

        public static class Command {
            public String name;
            public List<String> arguments;

            public Command(String name, List<String> arguments)
            {
                this.name = name;
                this.arguments = arguments;
            }
        }
    }

    public static class Service extends Section {
        public Service(String name, String path, List<String> arguments, List<Property> properties)
        {

        }

        public static class Property {
            public Property(String name, List<String> arguments)
            {

            }
        }
    }
}
