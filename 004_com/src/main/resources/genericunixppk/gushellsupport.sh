#!/bin/sh
# Shell support of the generic Unix platform services.
#
#   gushellsupport.sh FUNCTION ARG...   runs one function, prints its result, exits 0 (or
#                                       prints the error to stderr and exits 1)
#   gushellsupport.sh                   helper mode: prints 829498192872947 and the protocol
#                                       version 1, then reads lines FUNCTION "ARG" "ARG"...,
#                                       answers each with one line (the result, or ERROR and
#                                       the error on stderr), until "stop" or end of input.
#
# Functions:
#   getFileOwner FILE / getFileOwnerGroup FILE   user / group name
#   getFileAttributes FILE                       permission bits as a decimal number (0644 -> 420)
#   setFileAttributes FILE MODE                  chmod MODE (octal, e.g. 755)
#   setFileOwner FILE USER / setFileOwnerGroup FILE GROUP
#   setFileModified FILE YYMMDDhhmm              modification time
#   setFileTimes FILE CREATED MODIFIED ACCESSED  (YYMMDDhhmm; creation time is not kept on Unix)
#   getPartitionNames                            mount points, comma separated
#   getPartitionFreeSpace DIR                    free bytes of the partition holding DIR
#   getPartitionFormat DIR                       file system type of the partition holding DIR
#   getSystemUMask                               umask as a decimal number (022 -> 18)
#   getEnvironmentVariable NAME                  value of the variable

fail() {
	echo "$*" >&2
	return 1
}

exists() {
	[ -e "$1" ] || [ -h "$1" ] || fail "no such file: $1"
}

getFileOwner() {
	exists "$1" && ls -ld "$1" | awk '{ print $3 }'
}

getFileOwnerGroup() {
	exists "$1" && ls -ld "$1" | awk '{ print $4 }'
}

getFileAttributes() {
	# rwx letters of ls -l: any letter but S or T (set-id / sticky without execute) sets the bit
	exists "$1" && ls -ld "$1" | awk '{ m = 0; for (i = 2; i <= 10; i++) { c = substr($1, i, 1); m = m * 2; if (c != "-" && c != "S" && c != "T") m++ } print m }'
}

setFileAttributes() {
	chmod "$2" "$1"
}

setFileOwner() {
	chown "$2" "$1"
}

setFileOwnerGroup() {
	chgrp "$2" "$1"
}

setFileModified() {
	exists "$1" && touch -m -t "$2" "$1"
}

setFileTimes() {
	exists "$1" && touch -m -t "$3" "$1" && touch -a -t "$4" "$1"
}

getPartitionNames() {
	df -P | awk 'NR > 1 { printf "%s%s", sep, $6; sep = "," } END { print "" }'
}

getPartitionFreeSpace() {
	exists "$1" && df -Pk "$1" | awk 'NR == 2 { printf "%.0f\n", $4 * 1024 }'
}

getPartitionFormat() {
	exists "$1" && df -PT "$1" | awk 'NR == 2 { print $2 }'
}

getSystemUMask() {
	echo $((0$(umask)))
}

getEnvironmentVariable() {
	case $1 in
	'' | [0-9]* | *[!A-Za-z0-9_]*) fail "not a variable name: $1" ;;
	*) eval "printf '%s\n' \"\${$1-}\"" ;;
	esac
}

known() {
	case $1 in
	getFileOwner | getFileOwnerGroup | getFileAttributes | setFileAttributes | setFileOwner | \
	setFileOwnerGroup | setFileModified | setFileTimes | getPartitionNames | \
	getPartitionFreeSpace | getPartitionFormat | getSystemUMask | getEnvironmentVariable) ;;
	*) fail "unknown function: $1" ;;
	esac
}

if [ $# -gt 0 ]; then
	known "$1" || exit 1
	"$@"
	exit
fi

echo 829498192872947
echo 1
while IFS= read -r line; do
	[ "$line" = stop ] && exit 0
	func=${line%% *}
	rest=${line#"$func"}
	set --
	while :; do
		rest=${rest#"${rest%%[! ]*}"}
		case $rest in
		\"*) ;;
		*) break ;;
		esac
		rest=${rest#\"}
		arg=${rest%%\"*}
		set -- "$@" "$arg"
		rest=${rest#"$arg"}
		rest=${rest#\"}
	done
	if known "$func" && out=$("$func" "$@"); then
		printf '%s\n' "$out"
	else
		echo ERROR
	fi
done
